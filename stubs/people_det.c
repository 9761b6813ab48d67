/* Stand-in for dlib's native library people_det, which the app loads with System.loadLibrary; it holds nothing. */
