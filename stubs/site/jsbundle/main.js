/* Bundle served by the news site stand-in at /pub/jsbundle.zip. */
function bundleVersion() { return "3"; }
