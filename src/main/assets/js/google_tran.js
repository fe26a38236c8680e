// token(text): the "tk" value that the translator asks with each request: two 20-bit hashes
// of the text's UTF-16 code units, written "a.b".
function token(text) {
    var a = 406644, b = 3293161;
    for (var i = 0; i < text.length; i++) {
        var c = text.charCodeAt(i);
        a = (a * 31 + c) % 1048573;
        b = (b * 37 + c) % 1048571;
    }
    return (a + b / 10000000).toFixed(7);
}
