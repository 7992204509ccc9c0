// Stand-in for the kotlin-android-extensions output for layout activity_product (the plugin cannot run here):
// one extension property per view that ProductActivity reads, looked up through findViewById.
package kotlinx.android.synthetic.main.activity_product

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomappbar.BottomAppBar
import ir.norlavia.R
import ir.norlavia.customs.BadgeImageButton
import ir.norlavia.customs.HeaderView
import ir.norlavia.customs.QuantityViewPicker
import me.relex.circleindicator.CircleIndicator3

/**
 * Each property runs findViewById on every read, unlike the plugin's synthetic properties, which
 * cache the found views per activity. Code that reads one of these properties repeatedly pays for
 * a lookup on every read.
 */
val Activity.loading: View get() = findViewById(R.id.loading)
val Activity.quantity: QuantityViewPicker get() = findViewById(R.id.quantity)
val Activity.like: AppCompatImageView get() = findViewById(R.id.like)
val Activity.addToBasket: Button get() = findViewById(R.id.addToBasket)
val Activity.detailButton: TextView get() = findViewById(R.id.detailButton)
val Activity.btn_back: AppCompatImageButton get() = findViewById(R.id.btn_back)
val Activity.btn_more_description: TextView get() = findViewById(R.id.btn_more_description)
val Activity.btn_collapse_description: TextView get() = findViewById(R.id.btn_collapse_description)
val Activity.btn_cart: BadgeImageButton get() = findViewById(R.id.btn_cart)
val Activity.top_txt_title: TextView get() = findViewById(R.id.top_txt_title)
val Activity.txt_big_title: TextView get() = findViewById(R.id.txt_big_title)
val Activity.txt_brand_title: TextView get() = findViewById(R.id.txt_brand_title)
val Activity.txt_category_title: TextView get() = findViewById(R.id.txt_category_title)
val Activity.txt_description: TextView get() = findViewById(R.id.txt_description)
val Activity.txt_price: TextView get() = findViewById(R.id.txt_price)
val Activity.txt_old_price: TextView get() = findViewById(R.id.txt_old_price)
val Activity.edtDiscountCodeInput: TextView get() = findViewById(R.id.edtDiscountCodeInput)
val Activity.txt_discount_desc: TextView get() = findViewById(R.id.txt_discount_desc)
val Activity.imgBrandLogo: ImageView get() = findViewById(R.id.imgBrandLogo)
val Activity.llBrandLayout: LinearLayout get() = findViewById(R.id.llBrandLayout)
val Activity.discount_section: LinearLayout get() = findViewById(R.id.discount_section)
val Activity.price_section: LinearLayout get() = findViewById(R.id.price_section)
val Activity.sold_out: TextView get() = findViewById(R.id.sold_out)
val Activity.info_section: LinearLayout get() = findViewById(R.id.info_section)
val Activity.img_poster: ImageView get() = findViewById(R.id.img_poster)
val Activity.bottomBar: BottomAppBar get() = findViewById(R.id.bottomBar)
val Activity.gallery_view_pager: ViewPager2 get() = findViewById(R.id.gallery_view_pager)
val Activity.indicator: CircleIndicator3 get() = findViewById(R.id.indicator)
val Activity.scroll_view: ScrollView get() = findViewById(R.id.scroll_view)
val Activity.header_toolbar_view: HeaderView get() = findViewById(R.id.header_toolbar_view)
