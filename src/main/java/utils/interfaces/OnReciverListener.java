/*
 * Callback with success and failure signals, a LocBean location result, and getRecResult with no
 * data.
 */
package utils.interfaces;

import utils.objects.LocBean;

public interface OnReciverListener {
   void sus();
   void fail();
   void getLocResult(LocBean locBean);
   void getRecResult();
}
