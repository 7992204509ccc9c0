// Stand-in for the auto image slider's SliderAnimations (not served by any registry): the page
// transition; SIMPLETRANSFORMATION is the plain sideways slide.
package com.smarteist.autoimageslider

enum class SliderAnimations { SIMPLETRANSFORMATION }
