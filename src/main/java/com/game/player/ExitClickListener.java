/*
 * Dialog button handler that, for any button index, calls onDestroy on the gameMidlet instance
 * given to its constructor.
 */
package com.game.player;

import android.content.DialogInterface;

/**
 * 退出按钮点击监听器
 */
final class ExitClickListener implements DialogInterface.OnClickListener {
    private gameMidlet midlet;
    
    ExitClickListener(gameMidlet midlet) {
        this.midlet = midlet;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        midlet.onDestroy();
    }
}
