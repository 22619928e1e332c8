// Stand-in for Firebase Remote Config's error (not served here).
package com.google.firebase.remoteconfig

import com.google.firebase.FirebaseException

class FirebaseRemoteConfigException(message: String) : FirebaseException(message)
