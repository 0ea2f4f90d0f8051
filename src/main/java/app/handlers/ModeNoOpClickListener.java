/*
 * Dialog click listener carrying a mode in which both switch branches are empty, so a click has no
 * effect in any mode. expiredInstance and reportsInstance are shared instances preset to modes 0
 * and 1.
 */
package app.handlers;

import android.content.DialogInterface;

public final class ModeNoOpClickListener implements DialogInterface.OnClickListener {
    public static final ModeNoOpClickListener expiredInstance = new ModeNoOpClickListener(0);
    public static final ModeNoOpClickListener reportsInstance = new ModeNoOpClickListener(1);
    public final int mode;

    public ModeNoOpClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                break;
            }
            default: {
                break;
            }
        }
    }
}
