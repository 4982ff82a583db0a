/*
 * Builds a file name for a download from its Content-Disposition header, URL and MIME type.
 * correctFileName is the entry point. decodeFilename pulls the name out of the header and decodes
 * it through doFileNameDecode, or through fixMimeBase64Name for base64 encoded words. It falls
 * back to guessFileName when the header has no filename or decoding throws. fileNameFilter then
 * removes reserved characters from whichever name came out.
 */
package calvovia.download2.helper;

import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadFilenameHelper {
    private static DownloadFilenameHelper mInstance;

    /**
     * Created on the first call and returned on every later one; the helper holds no per-call
     * state.
     */
    public static DownloadFilenameHelper getInstance() {
        if (null == mInstance) {
            mInstance = new DownloadFilenameHelper();
        }
        return mInstance;
    }


    /**
     * 文件名获取的逻辑如下：
     *  1. 查看contentDisposition 是否有值, 有值代表可以解析出文件名,  再查看filename是否进行了编码, 如果编码了, 则进行解码
     *  2. contentDisposition 中含有filename 但无法匹配时, 直接返回contentDisposition
     *  3. 否则根据url和mimeType 猜测文件名
     */
    private String decodeFilename(String contentDisposition, String url, String mimeType) {
        String filename = "";
        // The split test passes only when text follows "filename"; a header ending in "filename"
        // splits into one piece and goes straight to guessing.
        if (!"".equals(contentDisposition) && contentDisposition != null &&
                contentDisposition.split("filename").length > 1) {
            // The greedy leading .* anchors on the last "filename" followed by optional spaces and
            // "=", and group 1 takes everything after it, quotes and later parameters included.
            String regex = ".*filename[\\s]*=(.*)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(contentDisposition);
            if (matcher.find()) {
                filename = matcher.group(1);
                // For a quoted value, the text between the first two quotes is kept. Example:
                // "a%20b.txt" with quotes splits into "" and a%20b.txt, and decoding then yields
                // "a b.txt".
                if (filename.split("\"").length > 1) {
                    filename = filename.split("\"")[1];
                }
                filename = doFileNameDecode(filename, url, contentDisposition, mimeType);
            } else {
                // The header mentions filename but has no "=", so the raw header text becomes the
                // name and only the filter cleans it.
                filename = contentDisposition;
            }
        } else {
            filename = guessFileName(url, contentDisposition, mimeType);
        }
        return filename;
    }

    private String doFileNameDecode(String filename, String url, String contentDisposition, String mimeType) {
        // Base64 encoded words, with or without the hyphen in UTF-8, take the base64 path;
        // anything else is percent-decoded, where "+" also turns into a space.
        if(filename.startsWith("=?UTF-8?B?") || filename.startsWith("=?UTF8?B?")) {
            filename =  fixMimeBase64Name(filename);
        } else {
            try {
                filename = URLDecoder.decode(filename, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Any decoding failure, such as a malformed percent sequence, drops the header
                // value and guesses from the URL and MIME type instead.
                filename = guessFileName(url, contentDisposition, mimeType);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                filename = guessFileName(url, contentDisposition, mimeType);
            } catch (Exception e) {
                e.printStackTrace();
                filename = guessFileName(url, contentDisposition, mimeType);
            }
        }
        return filename;
    }

    /**
     *
     * @param name
     * 参数格式 =?UTF-8?B?...?= =?UTF-8?B?...?= =?UTF8?B?...?=.mkv
     * 按前缀分割后 去掉 = 和 ? 再逐段Base64解码拼接
     */
    private String fixMimeBase64Name(String name) {
        String[] temps = null;
        // Because the name starts with the prefix, splitting leaves an empty first piece, which
        // adds nothing to the result.
        if(name.startsWith("=?UTF8?B?")) {
            temps =  name.split("\\=\\?UTF8\\?B\\?");
        } else if(name.startsWith("=?UTF-8?B?")) {
            temps = name.split("\\=\\?UTF\\-8\\?B\\?");
        }

        String[] suffixes = new String[temps.length];
        for(int i = 0 ; i < temps.length; i++) {
            // Text after the "?=" terminator (such as ".mkv") is kept aside and appended as is.
            int end = temps[i].indexOf("?=");
            suffixes[i] = end >= 0 ? temps[i].substring(end + 2).trim() : "";
            if (end >= 0) {
                temps[i] = temps[i].substring(0, end);
            }
            // Strips the padding of each encoded word before decoding.
            temps[i] =  temps[i].replace("=", "");
            temps[i] = temps[i].replace("?", "");
        }
        StringBuilder sb = new StringBuilder();
        for( int i = 0 ; i < temps.length; i++) {
            String result = "";
            try {
                // Each piece is decoded on its own; a piece that fails adds an empty string, but
                // its kept suffix is still appended. Example: a piece "X?=.mkv" decodes "X" and
                // then appends ".mkv".
                final byte[] bytes = Base64.decode(temps[i], Base64.DEFAULT);
                result = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sb.append(result).append(suffixes[i]);
        }
        return sb.toString();
    }


    /**
     * 对非法字符进行过滤 非法字符到Windows和在主流Linux上都不可存在 - 目前来看 这些字符主要在Windows受保护的比较多
     */
    private String fileNameFilter(String fileName) {
        String pattarn = "[\\/:*?<>|]";
        Pattern p = Pattern.compile(pattarn);
        Matcher m = p.matcher(fileName);
        String result = fileName;
        // For each match found in the original name, every copy of that character is removed from
        // the result with an escaped replaceAll. Later hits on the same character find nothing
        // left. Example: "a:b?c:d" becomes "abcd".
        while (m.find()) {
            result = result.replaceAll("\\" + fileName.substring(m.start(), m.end()), "");
        }
        return result;
    }

    public String correctFileName(String contentDisposition, String url, String mimeType) {
        //对非法字符进行过滤 -- 目前来看 这些字符主要在Windows受保护的比较多
        String tempFileName = decodeFilename(contentDisposition, url, mimeType);
        return fileNameFilter(tempFileName);
    }

    /**
     * 正常情况下获取文件名的逻辑
     *
     * 文件名获取的逻辑如下：
     *      1. 先从contentDisposition 中解析文件名, 再从url中截取文件名, 都失败则使用 downloadfile
     *      2. 再根据mimeType 确定后缀
     */
    public String guessFileName(String url, String contentDisposition, String mimeType) {
        String filename = null;
        String extension = null;

        // Only a header matching CONTENT_DISPOSITION_PATTERN is used here, and any directory part
        // of its name is cut at the last slash.
        if (contentDisposition != null) {
            filename = parseContentDisposition(contentDisposition);
            if (filename != null) {
                int index = filename.lastIndexOf('/') + 1;
                if (index > 0) {
                    filename = filename.substring(index);
                }
            }
        }

        if (filename == null) {
            // Otherwise the URL is percent-decoded, and the query is dropped when its '?' is past
            // position 0. The last path segment becomes the name; a path ending in "/" yields
            // none.
            String decodedUrl = Uri.decode(url);
            if (decodedUrl != null) {
                int queryIndex = decodedUrl.indexOf('?');

                if (queryIndex > 0) {
                    decodedUrl = decodedUrl.substring(0, queryIndex);
                }
                if (!decodedUrl.endsWith("/")) {
                    int index = decodedUrl.lastIndexOf('/') + 1;
                    if (index > 0) {
                        filename = decodedUrl.substring(index);
                    }
                }
            }
        }

        if (filename == null) {
            filename = "downloadfile";
        }

        // With no dot, the extension comes from the platform MIME map, else ".html" for text/html,
        // ".txt" for other text types and ".bin" for anything else.
        if (filename.indexOf('.') < 0) {
            if (mimeType != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                if (extension != null) {
                    extension = "." + extension;
                }
            }
            if (extension == null) {
                if (mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("text/")) {
                    if (mimeType.equalsIgnoreCase("text/html")) {
                        extension = ".html";
                    } else {
                        extension = ".txt";
                    }
                } else {
                    extension = ".bin";
                }
            }
        } else {
            // With a dot, the name is split at its last dot. If the old extension maps to a MIME
            // type other than mimeType, that type's mapped extension is used. Otherwise mimeType's
            // own extension is used, and failing both the old one is kept.
            int lastDot = filename.lastIndexOf('.');
            if (mimeType != null) {
                String typeFromExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(lastDot+1));
                if (typeFromExt != null && !typeFromExt.equalsIgnoreCase(mimeType)) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(typeFromExt);
                    if (extension != null) {
                        extension = "." + extension;
                    }
                }
                if (extension == null) {
                    extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (extension != null) {
                        extension = "." + extension;
                    }
                }
            }
            if (extension == null) {
                extension = filename.substring(lastDot);
            }
            filename = filename.substring(0, lastDot);
        }

        filename += extension;
        return filename;
    }

    /**
     * Needs "attachment;" before filename=. Group 1 catches an optional opening quote that the
     * backreference then requires at the close, group 2 is the name, and $ makes the value run to
     * the end of the header, ignoring case.
     */
    private final Pattern CONTENT_DISPOSITION_PATTERN =
            Pattern.compile("attachment;\\s*filename\\s*=\\s*(\"?)([^\"]*)\\1\\s*$", Pattern.CASE_INSENSITIVE);


    private String parseContentDisposition(String contentDisposition) {
        try {
            Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
            if (m.find()) {
                return m.group(2);   //这里取的是第2个参数 ,
            }
        } catch (IllegalStateException ex) {
             // This function is defined as returning null when it can't parse the header
        }
        return null;
    }
}
