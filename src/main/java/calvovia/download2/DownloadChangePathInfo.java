/*
 * Serializable bean that carries the details of a download request: user agent, content
 * disposition, referer and length. It also holds two flags. Each field has a plain getter and
 * setter with no validation.
 */
package calvovia.download2;

import java.io.Serializable;

public class DownloadChangePathInfo implements Serializable {

	private String userAgent;

	private String contentDisposition;

	private String referer;

	/**
	 * The length is boxed so an unknown value can stay null. Callers must check for null before
	 * unboxing.
	 */
	private Long contentLength;

	private boolean isCanopenAndDownload;

	private boolean isTaskExists;

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public String getReferer() {
		return referer;
	}

	public void setReferer(String referer) {
		this.referer = referer;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public void setContentLength(Long contentLength) {
		this.contentLength = contentLength;
	}

	public boolean getCanopenAndDownload() {
		return isCanopenAndDownload;
	}

	public void setCanopenAndDownload(boolean canopenAndDownload) {
		isCanopenAndDownload = canopenAndDownload;
	}

	public boolean getTaskExists() {
		return isTaskExists;
	}

	public void setTaskExists(boolean taskExists) {
		isTaskExists = taskExists;
	}
}
