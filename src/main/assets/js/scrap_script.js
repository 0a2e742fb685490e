// Reads each selector in "selectors" (set by the caller) from the page; the last value is the result.
(function () {
    var result = {};
    selectorsKeys.forEach(function (key) {
        var element = document.querySelector(selectors[key]);
        if (element) {
            result[key] = element.getAttribute('content') || element.getAttribute('src') || element.textContent.trim();
        }
    });
    return result;
})();
