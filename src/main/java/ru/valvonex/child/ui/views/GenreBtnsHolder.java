/*
 * Lays out a genre picker: a background of 933x462 design units and eight genre buttons in two
 * rows of four, each a square image button with a caption beneath it. init scales every design
 * offset once by screen width over 1280 and stores the results in the fields that onLayout reads.
 * The nested GenreLabel helper creates each button, adds its image and caption to this group, and
 * later positions the two as a pair. dispose clears the background bitmap and the button
 * backgrounds, then removes all children.
 */
package ru.valvonex.child.ui.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Genre;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.FontUtil;

public class GenreBtnsHolder extends ViewGroup {

  private static int DISIGN_W = 1280;

  private static int NOMINAL_W = 933;
  private static int NOMINAL_H = 462;

  private static int IMG_W = 204;
  private static int IMG_H = 204;

  /**
   * Shared by every instance; it gives the background a 204x204 size, but onLayout places the
   * background at the full scaled 933x462 size regardless.
   */
  private static LayoutParams imgParams = new LayoutParams(IMG_W, IMG_H);

  private static int OFFSET_Y_1 = 0;

  private static int OFFSET_X_RU = 11;
  private static int OFFSET_X_FAIRY = 247;
  private static int OFFSET_X_WEST = 473;
  private static int OFFSET_X_KID_FILMS = 715;

  /**
   * The second row starts 261 units down, below the first row's 204-unit images plus their 51-unit
   * caption band (204*0.25), a total of 255.
   */
  private static int OFFSET_Y_2 = 261;

  private static int OFFSET_X_ANIMAL = 13;
  private static int OFFSET_X_ANIME = 252;
  private static int OFFSET_X_KID_SONGS = 481;
  private static int OFFSET_X_ANY = 722;

  private int mImgWidth;
  private int mOffsetY1;
  private int mOffsetY2;

  private int mOffsetXRu;
  private int mOffsetXFairy;
  private int mOffsetXWest;
  private int mOffsetXKidFilms;

  private int mOffsetXAnimal;
  private int mOffsetXAnime;
  private int mOffsetXKidSongs;
  private int mOffsetXAny;

  private float mScale;

  private ImageView mBg;
  private GenreLabel mRuBtn;
  private GenreLabel mFairyBtn;
  private GenreLabel mWestBtn;
  private GenreLabel mKidFilmsBtn;
  private GenreLabel mAnimalsBtn;
  private GenreLabel mAnimeBtn;
  private GenreLabel mKidSongsBtn;
  private GenreLabel mAnyBtn;

  public GenreBtnsHolder(Context context) {
    super(context);
    init();
  }

  public void dispose() {
    mBg.setImageBitmap(null);
    mRuBtn.dispose();
    mFairyBtn.dispose();
    mWestBtn.dispose();
    mKidFilmsBtn.dispose();
    mAnimalsBtn.dispose();
    mAnimeBtn.dispose();
    mKidSongsBtn.dispose();
    mAnyBtn.dispose();
    removeAllViews();
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    mBg.layout(0, 0, (int)(NOMINAL_W * mScale), (int)(NOMINAL_H * mScale));
    // Each label sits at its row's x offset, at y mOffsetY1 for the first row or mOffsetY2 for the
    // second, with a side of mImgWidth.
    mRuBtn.layout(mOffsetXRu, mOffsetY1, mImgWidth);
    mFairyBtn.layout(mOffsetXFairy, mOffsetY1, mImgWidth);
    mWestBtn.layout(mOffsetXWest, mOffsetY1, mImgWidth);
    mKidFilmsBtn.layout(mOffsetXKidFilms, mOffsetY1, mImgWidth);
    mAnimalsBtn.layout(mOffsetXAnimal, mOffsetY2, mImgWidth);
    mAnimeBtn.layout(mOffsetXAnime, mOffsetY2, mImgWidth);
    mKidSongsBtn.layout(mOffsetXKidSongs, mOffsetY2, mImgWidth);
    mAnyBtn.layout(mOffsetXAny, mOffsetY2, mImgWidth);
  }

  private void init() {
    final DisplayMetrics dms = getContext().getResources().getDisplayMetrics();
    mScale = (float)dms.widthPixels / DISIGN_W;

    // At scale 1.5, images are 306 px, the second row starts at y 391 (from 391.5) and the last
    // first-row button at x 1072 (from 1072.5).
    mImgWidth = (int)(IMG_W * mScale);
    mOffsetY1 = (int)(OFFSET_Y_1 * mScale);
    mOffsetY2 = (int)(OFFSET_Y_2 * mScale);

    mOffsetXRu = (int)(OFFSET_X_RU * mScale);
    mOffsetXFairy = (int)(OFFSET_X_FAIRY * mScale);
    mOffsetXWest = (int)(OFFSET_X_WEST * mScale);
    mOffsetXKidFilms = (int)(OFFSET_X_KID_FILMS * mScale);

    mOffsetXAnimal = (int)(OFFSET_X_ANIMAL * mScale);
    mOffsetXAnime = (int)(OFFSET_X_ANIME * mScale);
    mOffsetXKidSongs = (int)(OFFSET_X_KID_SONGS * mScale);
    mOffsetXAny = (int)(OFFSET_X_ANY * mScale);

    mBg = new ImageView(getContext());
    mBg.setLayoutParams(imgParams);
    mBg.setImageBitmap(BitmapUtils.readRes(getResources(), R.drawable.genre_btns_holder, (int)(NOMINAL_W * mScale), (int)(NOMINAL_H * mScale)));
    addView(mBg);

    // Views are added in this order, each label adding its image and then its caption to this
    // group.
    mRuBtn = new GenreLabel(getContext(), this, R.id.genre_ru_btn, R.drawable.genre_ru_btn, Genre.RU.Title, mImgWidth);
    mFairyBtn = new GenreLabel(getContext(), this, R.id.genre_fairy_btn, R.drawable.genre_fairy_btn, Genre.FAIRY.Title, mImgWidth);
    mWestBtn = new GenreLabel(getContext(), this, R.id.genre_west_btn, R.drawable.genre_west_btn, Genre.WEST.Title, mImgWidth);
    mKidFilmsBtn = new GenreLabel(getContext(), this, R.id.genre_kid_films_btn, R.drawable.genre_kids_films_btn, Genre.KID_FILMS.Title, mImgWidth);
    mAnimalsBtn = new GenreLabel(getContext(), this, R.id.genre_animal_btn, R.drawable.genre_animals_btn, Genre.ANIMALS.Title, mImgWidth);
    mAnimeBtn = new GenreLabel(getContext(), this, R.id.genre_anime_btn, R.drawable.genre_anime_btn, Genre.ANIME.Title, mImgWidth);
    mKidSongsBtn = new GenreLabel(getContext(), this, R.id.genre_kid_songs_btn, R.drawable.genre_kids_songs_btn, Genre.KID_SONGS.Title, mImgWidth);
    mAnyBtn = new GenreLabel(getContext(), this, R.id.genre_any_btn, R.drawable.genre_any_btn, Genre.ANY.Title, mImgWidth);
  }

  /**
   * Pairs an ImageButton with its caption TextView. Both are children of the parent group rather
   * than of a nested container, so the holder places them through layout.
   */
  private static class GenreLabel {
    /**
     * Shared wrap-content params; the caption's real bounds come from layout.
     */
    private static LayoutParams txtParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private ImageButton mImg;
    private TextView mText;

    public GenreLabel(Context context, ViewGroup root, int id, int src, String text, int size) {
      LayoutParams imgParams = new LayoutParams(size, size);
      mImg = new ImageButton(context);
      mImg.setLayoutParams(imgParams);
      mImg.setId(id);
      mImg.setBackgroundResource(src);

      mText = new TextView(context);
      mText.setLayoutParams(txtParams);
      mText.setTypeface(FontUtil.getNazdakBold(context.getAssets()));
      // Opaque near-white text (alpha 0xff).
      mText.setTextColor(0xfffefefe);
      // Caption size is 10% of the button side in pixels, converted to sp: a 306-px button gives
      // 30.6-px text.
      mText.setTextSize(size * 0.1f / context.getResources().getDisplayMetrics().scaledDensity);
      // At most two lines, centred across the button width.
      mText.setMaxLines(2);
      mText.setGravity(Gravity.CENTER_HORIZONTAL);
      mText.setText(text);

      root.addView(mImg);
      root.addView(mText);
    }

    public void layout(int x, int y, int size) {
      mImg.layout(x, y, x + size, y + size);
      // The caption band is a quarter of the button side tall, directly below it: for 306 px it
      // runs from y+306 to y+382 (76.5 truncated to 76).
      mText.layout(x, y + size, x + size, y + size + (int)(0.25 * size));
    }

    public void dispose() {
      // Resource id 0 removes the button's background; the caption is left unchanged.
      mImg.setBackgroundResource(0);
    }
  }
}
