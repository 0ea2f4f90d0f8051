/*
 * Stateless do-nothing dialog button listener; its one static instance is shared by every caller.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class ExpensesNoOpListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int id) {
  }
  public static final ExpensesNoOpListener instance = new ExpensesNoOpListener();
}
