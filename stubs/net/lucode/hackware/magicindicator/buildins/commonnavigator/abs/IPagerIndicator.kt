// Stand-in for MagicIndicator's indicator type (library not served).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

interface IPagerIndicator {
    /**
     * The selected tab spans left..right; its text spans contentLeft..contentRight (pixels).
     */
    fun onPositionSelected(left: Int, right: Int, contentLeft: Int, contentRight: Int)
}
