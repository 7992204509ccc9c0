// Stand-in for the auto image slider's IndicatorAnimationType (not served by any registry): how the
// page dots change (kept only; the stand-in's dots switch at once).
package com.smarteist.autoimageslider.IndicatorView.animation.type

enum class IndicatorAnimationType { SLIDE }
