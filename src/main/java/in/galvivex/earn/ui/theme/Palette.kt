package `in`.galvivex.earn.ui.theme

// The same palette under the lower-case names that later screens use.
val brand = Brand
val brandSoft = BrandSoft
val amber = Amber
val amberSoft = AmberSoft
val rose = Rose
val roseSoft = RoseSoft
val blue = Blue
val blueSoft = BlueSoft
val slate900 = Slate900
val slate500 = Slate500
val slate200 = Slate200
