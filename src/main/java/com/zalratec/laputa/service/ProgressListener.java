/*
 * Callback for download progress: per-position progress values, a completion result, and the
 * current task handed over.
 */
package com.zalratec.laputa.service;

import com.zalratec.laputa.model.DownloadTask;

public interface ProgressListener {
    public void onProgressValueChange(int position, int progress);

    public void onDownloadComplete(boolean result);

    public void onPassCurrentTask(DownloadTask task);
}
