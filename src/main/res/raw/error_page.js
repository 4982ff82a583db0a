(function() {
    var c = window.errorPageController;
    var suggestion = c.getSuggestion();
    var html = '<meta name="viewport" content="width=device-width, initial-scale=1">'
        + '<div style="font-family:sans-serif;color:#333;padding:24px">'
        + '<h2>{{title}}</h2>'
        + '<p id="description">' + c.getErrorDescription() + '</p>'
        + (suggestion ? '<div id="suggestions">' + suggestion + '</div>' : '');
    if (c.shouldShowReloadButton()) {
        html += '<button id="reload" style="padding:10px 24px;background:#1E88E5;color:#fff;border:0;'
            + 'border-radius:4px" onclick="window.errorPageController.refresh()">{{btnReload}}</button>';
    }
    html += '</div>';
    document.title = '{{title}}';
    document.body.innerHTML = html;
})();
