/* Video and image downloader: puts a download button on the page's videos and large images and
   reports the chosen one to the app through window.downloader (JSDownloaderHelper.DownloaderJsCallback).
   Written with block comments and semicolons only, as the app may run it as one javascript: line. */
var __downloaderEnabled = false;

function __downloaderAbs(src) {
    var a = document.createElement('a');
    a.href = src;
    return a.href;
}

function __downloaderVideoInfo(video) {
    var list = [];
    var srcs = [];
    var seen = {};
    if (video.currentSrc) { srcs.push(video.currentSrc); }
    if (video.getAttribute('src')) { srcs.push(video.getAttribute('src')); }
    var sources = video.getElementsByTagName('source');
    for (var i = 0; i < sources.length; i++) {
        if (sources[i].getAttribute('src')) { srcs.push(sources[i].getAttribute('src')); }
    }
    for (var j = 0; j < srcs.length; j++) {
        var url = __downloaderAbs(srcs[j]);
        if (url.indexOf('blob:') === 0 || seen[url]) { continue; }
        seen[url] = true;
        var path = url.split('?')[0];
        var isM3u8 = /\.m3u8$/i.test(path);
        var ext = isM3u8 ? 'm3u8' : ((/\.([a-z0-9]{2,4})$/i.exec(path) || [null, 'mp4'])[1]).toLowerCase();
        var name = path.substring(path.lastIndexOf('/') + 1) || ((document.title || 'video') + '.' + ext);
        list.push({
            url: url,
            name: name,
            size: -1,
            domain: location.hostname,
            typeName: ext,
            fileType: isM3u8 ? 3 : 1,
            coverUrl: video.getAttribute('poster') ? __downloaderAbs(video.getAttribute('poster')) : '',
            duration: isFinite(video.duration) ? String(Math.round(video.duration)) : ''
        });
    }
    return list;
}

function __downloaderButton(target, label, onClick) {
    if (target.__downloaderButton) { return false; }
    var b = document.createElement('div');
    b.textContent = label;
    b.setAttribute('style', 'position:absolute;z-index:2147483647;padding:4px 8px;border-radius:4px;' +
        'background:#1E88E5;color:#FFFFFF;font:bold 12px sans-serif;cursor:pointer;');
    var r = target.getBoundingClientRect();
    b.style.left = (r.left + window.pageXOffset + 4) + 'px';
    b.style.top = (r.top + window.pageYOffset + 4) + 'px';
    b.addEventListener('click', function (e) {
        e.preventDefault();
        e.stopPropagation();
        onClick();
    }, true);
    document.body.appendChild(b);
    target.__downloaderButton = b;
    return true;
}

function __downloaderScan() {
    var d = window.downloader;
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        (function (video) {
            if (__downloaderVideoInfo(video).length === 0) { return; }
            if (__downloaderButton(video, 'Download', function () {
                d.onDownloaderVideoInfoReady(JSON.stringify(__downloaderVideoInfo(video)));
            })) { d.onDownloaderVideoButtonShowed(); }
        })(videos[i]);
    }
    var images = document.getElementsByTagName('img');
    for (var k = 0; k < images.length; k++) {
        (function (img) {
            var src = img.currentSrc || img.getAttribute('src');
            if (!src || src.indexOf('data:') === 0 || img.width < 100 || img.height < 100) { return; }
            if (__downloaderButton(img, 'Save', function () {
                d.onDownloaderImageInfoReady(__downloaderAbs(src), img.getAttribute('alt') || document.title);
            })) { d.onDownloaderImageButtonShowed(); }
        })(images[k]);
    }
}

function enableDownloader() {
    if (!window.downloader || __downloaderEnabled) { return; }
    __downloaderEnabled = true;
    __downloaderScan();
    if (window.downloader.needShowDownloaderGuide() && document.getElementsByTagName('video').length > 0) {
        var tip = document.createElement('div');
        tip.textContent = 'Tap Download on a video to save it';
        tip.setAttribute('style', 'position:fixed;left:8px;right:8px;bottom:8px;z-index:2147483647;padding:8px;' +
            'border-radius:4px;background:#212121;color:#FFFFFF;font:14px sans-serif;text-align:center;');
        document.body.appendChild(tip);
        setTimeout(function () { tip.parentNode && tip.parentNode.removeChild(tip); }, 3000);
        window.downloader.setDownloaderGuideShowed(true);
    }
    if (window.MutationObserver) {
        new MutationObserver(function () { __downloaderScan(); }).observe(document.body, {childList: true, subtree: true});
    }
}
