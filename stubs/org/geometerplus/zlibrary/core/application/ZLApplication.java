package org.geometerplus.zlibrary.core.application;

/**
 * Stand-in for the reading engine's application: the one current instance, its current view, and
 * the widget (the reading screen) that repaints it.
 */
public abstract class ZLApplication {

    /** What shows the current view on the screen. */
    public interface ViewWidget {
        void repaint();
    }

    private static ZLApplication ourInstance;

    private ViewWidget myWidget;

    protected ZLApplication() {
        ourInstance = this;
    }

    public static ZLApplication Instance() {
        return ourInstance;
    }

    public abstract Object getCurrentView();

    public void setViewWidget(ViewWidget widget) {
        myWidget = widget;
    }

    public void repaintView() {
        if (myWidget != null) {
            myWidget.repaint();
        }
    }
}
