/*
 * Finishes the view's native renderer, then wakes the threads waiting on the renderer object's
 * monitor.
 */
package com.drataza;

/**
 * Finishes the view's native renderer on the GL thread, then wakes LVSurfaceView.deleteRenderer,
 * which waits on the renderer.
 */
final class DeleteRendererTask implements Runnable
{
    private final LVSurfaceView view;

    DeleteRendererTask(LVSurfaceView view)
    {
        this.view = view;
    }

    @Override
    public void run()
    {
        view.mRenderer.nativeFinish();
        // notifyAll needs the monitor held, or it throws IllegalMonitorStateException.
        synchronized (view.mRenderer)
        {
            view.mRenderer.notifyAll();
        }
    }
}
