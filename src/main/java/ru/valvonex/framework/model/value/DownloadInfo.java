/*
 * Bundles one download's content info, file, size and ids, and offers lookups over lists of such
 * records by downloadId. Records move between components as Parcels. The Parcel constructor reads
 * contentInfo, file and the three longs in exactly the order writeToParcel writes them, so a new
 * field must go in at the same position on both sides.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

/**
 * Информация о загрузке.
 */
public class DownloadInfo extends GrandValue {
  /** Информация о контенте */
  @Value
  public BaseContentInfo contentInfo;

  /** Информация о файле для скачивания. */
  @Value
  public IviFile file;

  /** Id загрузки. */
  @Value
  public long downloadId;

  /** Размер файла для скачивания. */
  @Value
  public long contentSize = 0;

  /** id запроса на загрузку */
  @Value
  public long downloadRequestId = 0;

  public DownloadInfo() {
    super();
  }

  public DownloadInfo(Parcel source) {
    super();
    // Each nested Parcelable is read with its own class's loader so that its CREATOR can be
    // resolved during unmarshalling.
    contentInfo = (BaseContentInfo) source.readParcelable(BaseContentInfo.class.getClassLoader());
    file = (IviFile) source.readParcelable(IviFile.class.getClassLoader());
    downloadId = source.readLong();
    contentSize = source.readLong();
    downloadRequestId = source.readLong();
  }

  public static final BaseCreator<DownloadInfo> CREATOR = new BaseCreator<DownloadInfo>() {
    public DownloadInfo createFromParcel(Parcel source)  {
      return new DownloadInfo(source);
    }

    public DownloadInfo[] newArray(int size) {
      return new DownloadInfo[size];
    }

    @Override
    public DownloadInfo createFromJson(JSONObject json) {
      return new DownloadInfo();
    }
  };



  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(contentInfo, flags);
    dest.writeParcelable(file, flags);
    dest.writeLong(downloadId);
    dest.writeLong(contentSize);
    dest.writeLong(downloadRequestId);
  }

  /**
   * Returns null for a null list and an empty array for an empty one. Otherwise the ids keep list
   * order: records with downloadId 7 and 3 give {7, 3}.
   */
  public static long[] getDownloaderIds(List<DownloadInfo> list) {
    long ids[] = null;
    if (list != null) {
      ids = new long[list.size()];
      int newI = 0;
      for (DownloadInfo item : list) {
        ids[newI] = item.downloadId;
        newI++;
      }
    }
    return ids;
  }

  public static DownloadInfo getDownloadInfoById(List<DownloadInfo> list, long downloaderId) {
    // A negative id matches nothing and returns null without touching the list. With duplicate
    // ids, the first matching record in iteration order is returned.
    if (downloaderId >= 0) {
      Iterator<DownloadInfo> iterator = list.iterator();
      while (iterator.hasNext()) {
        DownloadInfo item = iterator.next();
        if (downloaderId == item.downloadId) {
          return item;
        }
      }
    }
    return null;
  }
}
