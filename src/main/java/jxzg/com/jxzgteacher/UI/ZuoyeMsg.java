package jxzg.com.jxzgteacher.UI;

/**
 * 作业通知: the send screen of JxMsg, for a homework notice.
 */
public class ZuoyeMsg extends JxMsg {
	@Override
	protected String getMsgTitle() {
		return "作业通知";
	}

	@Override
	protected String getMsgKind() {
		// Kind 1 marks the notice as homework; everything else comes from JxMsg.
		return "1";
	}
}
