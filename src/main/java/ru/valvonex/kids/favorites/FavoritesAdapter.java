/*
 * No-op implementation of the favourites listener, so subclasses override only the callbacks they
 * need.
 */
package ru.valvonex.kids.favorites;

public abstract class FavoritesAdapter implements FavoritesManager.OnFavoritesListener {

    @Override
    public void onSuccessfullyAdd() {

    }

    @Override
    public void onFailedAdd(FavoritesManager.ErrorStatus status) {

    }

    @Override
    public void onSuccesfullyRemove() {

    }
}
