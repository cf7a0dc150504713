/*
 * Dialog button handler that cancels the dialog it was clicked in, whatever button index arrives;
 * it is built with the game's midlet object.
 */
package com.game.player;

import android.content.DialogInterface;

/**
 * 取消按钮点击监听器
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private gameMidlet midlet;
    CancelClickListener(gameMidlet midlet) {
        this.midlet = midlet;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
