package ru.valvonex.client.view.widget.images.loader;

/**
 * The images loader's AsyncTask: the platform's AsyncTask does the work.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
