// #{appName}, by #{creator}
var #{appName}Overlay = {
  onLoad: function() {
    dump("#{appName} loaded\n");
  }
};
window.addEventListener("load", function() { #{appName}Overlay.onLoad(); }, false);
