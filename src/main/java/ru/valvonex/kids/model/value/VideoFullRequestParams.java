/*
 * Mutable request inputs for loading full video data: the content info, episode and season
 * numbers, and favorites-only and local flags.
 */
package ru.valvonex.kids.model.value;

public class  VideoFullRequestParams {
    public ContentFullInfo contentFullInfo;
    public int episode;
    public boolean loadOnlyFavorites;
    public boolean isLocal;
    public int season;

    public VideoFullRequestParams() {

    }

}
