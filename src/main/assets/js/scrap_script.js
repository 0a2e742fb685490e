// The tile for the page: the provider's output information (parameters, set by the caller) with each
// selector in "selectors" read from the page; the last value is the result.
(function () {
    var result = Object.assign({}, parameters.output_information || {});
    selectorsKeys.forEach(function (key) {
        var element = document.querySelector(selectors[key]);
        if (element) {
            result[key] = element.getAttribute('content') || element.getAttribute('src') || element.textContent.trim();
        }
    });
    result.href = result.href || document.location.href;
    return result;
})();
