package com.syritia.meshapp.activity;

import android.os.Handler;

import com.syritia.meshapp.R;

/**
 * Restores the router to factory settings after a confirmation: MeshRestart's screen with the
 * restore call (reply 33) and the reset texts.
 */
public class MeshReset extends MeshRestart {

    public MeshReset() {
        titleRes = R.string.mesh_reset_title;
        buttonRes = R.string.mesh_reset_btn_txt;
        confirmRes = R.string.tips_router_reset_confirm;
        loadingRes = R.string.start_reset_router;
        successRes = R.string.router_reset_success;
    }

    @Override
    protected boolean send(Handler handler) {
        return mMeshManager.restore(handler);
    }
}
