/*
 * Builds RPC contexts for a given avdId through BaseRpcContextCreator, backed by the app's
 * Database singleton. The factory carries no state, so it writes nothing to a parcel and its
 * creator rebuilds it as a new instance.
 */
package ru.valvonex.kids.model;

import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.client.media.base.RpcAvdContextFactory;
import ru.valvonex.framework.model.BaseRpcContextCreator;
import ru.valvonex.framework.model.RpcAvdContext;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.kids.model.database.Database;

public class KidsRpcAvdContextFactory implements RpcAvdContextFactory {
    public static Parcelable.Creator<RpcAvdContextFactory> CREATOR = new Parcelable.Creator<RpcAvdContextFactory>() {
        @Override
        public RpcAvdContextFactory[] newArray(int size) {
            // Arrays of this factory cannot be restored from a parcel; asking for one throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public RpcAvdContextFactory createFromParcel(Parcel source) {
            return new KidsRpcAvdContextFactory();
        }
    };

    /**
     * Left empty because the class has no fields, which matches createFromParcel reading nothing
     * back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RpcAvdContext create(RpcContext refRpcAvd, int avdId) {
        return BaseRpcContextCreator.create(refRpcAvd, avdId, Database.getInstance());
    }
}
