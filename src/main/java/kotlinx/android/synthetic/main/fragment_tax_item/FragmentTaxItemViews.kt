package kotlinx.android.synthetic.main.fragment_tax_item

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment

import com.example.servyouappzhuhai.R

/**
 * Views of layout fragment_tax_item, read from the fragment's view (the form the Kotlin
 * synthetic import of that layout gives).
 */
val Fragment.tab_layout: TabLayout
    get() = view!!.findViewById(R.id.tab_layout)
