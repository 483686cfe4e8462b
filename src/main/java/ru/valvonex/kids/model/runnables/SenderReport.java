/*
 * Sends a user's problem report with the device uid, then posts message 1014 on success, 1015 when
 * the server returns false, or 1092 on an exception. A shared RemoteLayerStatus counts reports in
 * flight: the constructor increments and announces the count, and run decrements and announces it
 * in finally. Every constructed sender must therefore be run, or the count stays raised.
 */
package ru.valvonex.kids.model.runnables;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.RemoteLayer;
import ru.valvonex.kids.model.Report;

public class SenderReport  implements Runnable {
    private final Report report;
    private final RemoteLayer.RemoteLayerStatus status;

    public SenderReport(Report report, RemoteLayer.RemoteLayerStatus status) {
        this.report = report;
        this.status = status;
        // Counting happens at construction rather than in run, so the status shows the report as
        // pending while it waits to be run.
        status.sendingReport++;
        status.send();
    }

    @Override
    public void run() {
        try {
            final boolean result = BaseRequester.sendReportAProblem(
                        report.name,
                        report.email,
                        report.subject,
                        report.body,
                        BaseUtils.getUid());
            if (result) {
                Presenter.getInst().sendViewMessage(1014);
            } else {
                Presenter.getInst().sendViewMessage(1015);
            }
        } catch (Exception e) {
            Presenter.getInst().sendViewMessage(1092);
            L.e(e);
        } finally {
            status.sendingReport--;
            status.send();
        }
    }
}
