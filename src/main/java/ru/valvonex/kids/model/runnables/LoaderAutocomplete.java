/*
 * Fetches search results for one text over the range FROM..TO (0 to 3) and reports them to the
 * watcher together with that text.
 */
package ru.valvonex.kids.model.runnables;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.view.widget.search.SearchInputWatcher;

public class LoaderAutocomplete implements Loadable<ShortContentInfo> {
    private int FROM = 0;
    private int TO = 3;
    private final SearchInputWatcher mWatcher;
    private final String text;


    public LoaderAutocomplete(SearchInputWatcher watcher, String text) {
        mWatcher = watcher;
        this.text = text;
    }

    @Override
    public void run() {
        mWatcher.setResult(text, getContent());
    }

    @Override
    public ShortContentInfo[] getContent() {
        ShortContentInfo[] content = null;
        try {
            content = Requester.getVideoSearch(text, FROM, TO);
        } catch (Exception e) {
            // Any failure is swallowed and reported as an empty array.
            content = new ShortContentInfo[] {};
        }
        return content;
    }
}
