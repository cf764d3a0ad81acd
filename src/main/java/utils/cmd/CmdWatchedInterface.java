package utils.cmd;

import utils.objects.LocBean;

/**
 * Something queued under a token that can be cancelled or handed a result.
 */
public interface CmdWatchedInterface {

	/** cancel */

	void updata();

	/** get one location */
	void updata(LocBean objLocBean, String locOrRec, boolean rec);

	/**
	 * @return the tokenId
	 */
	public String getToken();

}
