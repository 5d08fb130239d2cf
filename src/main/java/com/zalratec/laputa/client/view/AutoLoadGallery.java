/*
 * Gallery that accepts only an AutoLoadAdapter and, as soon as one is set, queues every item for
 * background image loading and starts that loading.
 */
package com.zalratec.laputa.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.zalratec.laputa.client.adapter.AutoLoadAdapter;

public class AutoLoadGallery extends Gallery {

    private final String TAG = AutoLoadGallery.class.getSimpleName();
    
    private AutoLoadAdapter mAdapter;
    
    public AutoLoadGallery(Context context) {
        super(context);
        init(context);
    }

    public AutoLoadGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public AutoLoadGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
    }
    
    /**
     * 必须设置adapter为AutoLoadAdapter或其子类
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // A null adapter, or one that is not an AutoLoadAdapter, throws IllegalArgumentException
        // before any state changes.
        if (null == adapter) {
            throw new IllegalArgumentException("Adapter must not be null");
        }
        if (! ( adapter instanceof AutoLoadAdapter ) ) {
            throw new IllegalArgumentException("This adapter must be AutoLoadAdapter or the subClass of AutoLoadAdapter");
        }
        
        AutoLoadAdapter autoLoadAdapter = (AutoLoadAdapter)adapter;
        
        // The adapter is attached first; then initLoadQueue(0, getCount()) queues all items from
        // position 0 and the batch load starts.
        super.setAdapter(autoLoadAdapter);
        
        // 初始化加载图片队列
        autoLoadAdapter.initLoadQueue(0, adapter.getCount());
        // 启动后台加载图片
        autoLoadAdapter.startBatchImageLoadTask();
        
        mAdapter = autoLoadAdapter;
    }
}
