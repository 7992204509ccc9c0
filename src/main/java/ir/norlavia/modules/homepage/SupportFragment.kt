/*
 * Support tab opened from MainActivity's bottom navigation. It fills its text views from string
 * resources and from the warehouse stored in Consts. Each button is wired to a contact action
 * (call, store rating, mail, Instagram, website) through Context extension helpers, or opens
 * TicketActivity with a chat URL. All of this wiring happens in onViewCreated, after the inflated
 * layout exists.
 */
package ir.norlavia.modules.homepage

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import ir.jalnonex.helpers.dial
import ir.jalnonex.helpers.launchUrl
import ir.jalnonex.helpers.openCafeBazaar
import ir.jalnonex.helpers.openInstagramPage
import ir.jalnonex.helpers.sendMail
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.homepage.home.TicketActivity

class SupportFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.txt_description).text = resources.getString(R.string.about_text)
        // Shows a fixed message when no warehouse is selected or its phone is null or empty;
        // otherwise shows the stored phone, reading the warehouse from Consts a second time.
        view.findViewById<TextView>(R.id.txt_phone_number).text =
            if (Consts.getSelectedWarehouse(requireContext())?.phone.isNullOrEmpty()) "شماره تلفن برای این شهر ثبت نشده!"
            else Consts.getSelectedWarehouse(requireContext())?.phone
        view.findViewById<TextView>(R.id.txt_email).text = resources.getString(R.string.email_address)
        view.findViewById<TextView>(R.id.txt_instagram).text = "@" + resources.getString(R.string.instagram_id)
        view.findViewById<TextView>(R.id.txt_website).text = resources.getString(R.string.website_url_title)

        view.findViewById<ConstraintLayout>(R.id.btn_call).setOnClickListener {
            try {
                // A missing warehouse or phone becomes an empty string, which is still passed to
                // dial; any exception raised while dialing is only printed.
                var number = Consts.getSelectedWarehouse(requireContext())?.phone ?: ""
                // Several numbers may be stored separated by "/"; dial the first one
                if (number.contains("/"))
                    // For example, "111/222" dials "111".
                    context?.dial(number.split("/")[0])
                else
                    context?.dial(number)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        view.findViewById<ConstraintLayout>(R.id.btn_rating).setOnClickListener {
            context?.openCafeBazaar(Intent.ACTION_EDIT)
        }

        view.findViewById<ConstraintLayout>(R.id.btn_email).setOnClickListener {
            // The first two arguments are empty strings and the third is null; the single
            // recipient comes from the email resource, and since getString does not return null,
            // the elvis fallback never applies.
            context?.sendMail(
                "",
                "",
                null,
                arrayOf(resources.getString(R.string.email_address) ?: "")
            )
        }

        view.findViewById<ConstraintLayout>(R.id.btn_instagram).setOnClickListener {
            context?.openInstagramPage(resources.getString(R.string.instagram_id))
        }

        view.findViewById<ConstraintLayout>(R.id.btn_website).setOnClickListener {
            context?.launchUrl(resources.getString(R.string.website_url))
        }

        view.findViewById<ConstraintLayout>(R.id.btn_chat).setOnClickListener {
            // The chat URL resource is passed under BundleKeys.URL so TicketActivity can read it.
            val intent = Intent(context, TicketActivity::class.java)
            intent.putExtra(
                BundleKeys.URL,
                resources.getString(R.string.chat_url)
            )
            startActivity(intent)
        }
    }


}
