// Stand-in for Google Mobile Ads (not served here): the AdMob adapter class, named as the key of its request extras.
package com.google.ads.mediation.admob

class AdMobAdapter
