/*
 * Reports integer version and platform values and a string from getAdvPlatform.
 */
package ru.valvonex.framework.model;

public interface IAppInfo {
    int getVersion();
    int getPlatform();
    String getAdvPlatform();
}
