package ru.valvonex.framework.model;

/**
 * A database that keeps both the ad history and the downloads.
 */
public interface ICommonDatabase extends IAdvDatabase, IDownloadsDatabase {
}
