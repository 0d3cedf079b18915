/* Stand-in for the app's native library "native-lib", which Keys loads with System.loadLibrary.
 * Keys calls no native method, so the library holds nothing; the build compiles it with gcc. */
