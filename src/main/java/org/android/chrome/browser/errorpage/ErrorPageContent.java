package org.android.chrome.browser.errorpage;

/**
 * 错误页面结构体
 */
public class ErrorPageContent {
    /** 错误标识 */
    int error = 0;
    /** 错误描述*/
    String description;
    /** 建议主标题*/
    String suggestionTitle;
    /** 建议正文*/
    String suggestions;
    /** 是否有建议正文*/
    boolean hasSuggestions;
    /** 是否显示重新加载按钮*/
    boolean hasReloadButton;
    /** 是否显示反馈按钮 */
    boolean hasReportButton;
    /** 是否初始化*/
    boolean initialized;
}
