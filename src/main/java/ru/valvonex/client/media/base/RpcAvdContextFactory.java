/*
 * Parcelable factory that builds an RpcAvdContext from a parent RpcContext and a position.
 */
package ru.valvonex.client.media.base;

import android.os.Parcelable;

import ru.valvonex.framework.model.RpcAvdContext;
import ru.valvonex.framework.model.RpcContext;

public interface RpcAvdContextFactory extends Parcelable {
    RpcAvdContext create(RpcContext mParentRpcContext, int mPosition);
}
