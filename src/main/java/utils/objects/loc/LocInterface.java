/*
 * Integer codes the location tasks use as Handler message what values; negatives report failures
 * and positives report result kinds.
 */
package utils.objects.loc;

public interface LocInterface {

	int otherError = -12;
	int watchIsBusy = -11;

	int timeout = -13;
	int net = -1;
	int getLoc10mins = -77;
	int handler_getOnceLoc = 1;
	int handler_getMoreLoc = 2;
	int handler_getRec = 3;
	int handler_getMoreLoc6 = 4;
}
