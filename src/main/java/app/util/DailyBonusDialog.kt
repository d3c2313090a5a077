/*
 * Builds a daily-bonus dialog at most once per calendar day, using a timestamp stored in the
 * "LoginPersistence" shared preferences. createDialog sets today and the stored date to midnight
 * and returns null if the stored day is not earlier than today. Otherwise it records today and
 * fills the layout with the points amount, a referral line or a redeem section depending on a
 * boolean resource, and a row of five day tiles. Tile points come from bonusAmount, and the
 * dismiss button closes the dialog and then runs the caller's callback.
 */
package app.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.ids.ViewIds
import br.com.cni.talkative.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomTextView
import java.util.Calendar
import java.util.Locale
import kotlin.math.pow

class DailyBonusDialog {
    companion object Factory {
        private fun dismissOnClick(dialog: AlertDialog, actionOnDismiss: () -> Unit, view: View?) {
            dialog.dismiss()
            actionOnDismiss.invoke()
        }
        /**
         * The doubling scale gives 50, 100, 200, 400 and 800 for days 1 to 5, and the other scale
         * gives 25, 50, 75, 100 and 125.
         */
        private fun bonusAmount(isMagicDate: Boolean, currentDay: Int): Double {
            return if (isMagicDate) currentDay * 25.0
            else 2.0.pow((currentDay - 1).toDouble()) * 50
        }

        fun createDialog(
            context: Context,
            currentDay: Int,
            amount: Int,
            totalPoints: Int,
            actionOnDismiss: () -> Unit
        ): AlertDialog? { // TODO Como tirar do SharedPreferences sem depender do MobifyApplication?
            val sharedPreferences =
                MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val currentCalendar = Calendar.getInstance()
            val bonusShowedAt = Calendar.getInstance()
            // A missing key yields 0, the epoch, so a first call shows the dialog.
            bonusShowedAt.timeInMillis = sharedPreferences.getLong("bonus_showed_at", 0)
            // Garanto que o evento bonus_showed_at é fixado no início do dia, pois
            // assim e só assim ocorrerá outra quebra com intervalo de um dia
            currentCalendar[Calendar.HOUR_OF_DAY] = 0
            currentCalendar[Calendar.MINUTE] = 0
            currentCalendar[Calendar.SECOND] = 0
            currentCalendar[Calendar.MILLISECOND] = 0
            bonusShowedAt[Calendar.HOUR_OF_DAY] = 0
            bonusShowedAt[Calendar.MINUTE] = 0
            bonusShowedAt[Calendar.SECOND] = 0
            bonusShowedAt[Calendar.MILLISECOND] = 0

            // Verifica se a data de bonus_showed_at é anterior ao calendário atual
            if (bonusShowedAt.before(currentCalendar)) {
                // The stored value is today's midnight, so further calls on the same day return
                // null.
                sharedPreferences.edit().putLong("bonus_showed_at", currentCalendar.timeInMillis).apply()
                val builder = AlertDialog.Builder(context)
                val layout = inflater.inflate(R.layout.daily_bonus_dialog, null)
                val roxaPoints = layout.findViewById<TextView>(ViewIds.bonusPointsText)
                roxaPoints.text = String.format(Locale.getDefault(), "%,d", amount)
                val layoutRedeem = layout.findViewById<LinearLayout>(ViewIds.redeemLayout)
                val layoutReferral = layout.findViewById<LinearLayout>(ViewIds.referralLayout)
                // Integer division: totalPoints 75 on day 3 gives 25 and selects the 25-per-day
                // scale, while 350 on day 3 gives 116 and selects the doubling scale. A currentDay
                // of 0 throws ArithmeticException.
                val isLargeBonus = (totalPoints / currentDay == 25)
                if (!context.resources.getBoolean(R.bool.hasRestrictOrganization)) {
                    val referralPoints = layout.findViewById<CustomTextView>(ViewIds.referralPointsText)
                    referralPoints.text = String.format(
                        context.getString(R.string.bonus_points_orgs_fmt),
                        bonusAmount(isLargeBonus, currentDay).toInt()
                    )
                    layoutRedeem.visibility = View.GONE
                    layoutReferral.visibility = View.VISIBLE
                } else {
                    layoutRedeem.visibility = View.VISIBLE
                    layoutReferral.visibility = View.GONE
                }
                // Because the dialog is cancelable, back or an outside touch closes it without
                // running actionOnDismiss, which only the dismiss button invokes.
                builder.setCancelable(true).setView(layout)
                val dialog = builder.create()
                layout.findViewById<CustomButton>(ViewIds.dismissButton).setOnClickListener { view ->
                    dismissOnClick(
                        dialog, actionOnDismiss, view
                    )
                }
                val weekParent = layout.findViewById<LinearLayout>(ViewIds.daysContainer)
                // Day i uses the current layout when it equals currentDay, the on layout for
                // earlier days and the off layout for later ones. With currentDay 3, tiles 1 and 2
                // are on, 3 is current, and 4 and 5 are off.
                for (i in 1..5) {
                    val week =
                        inflater.inflate(
                            if (currentDay == i) R.layout.daily_bonus_current else if (currentDay > i) R.layout.daily_bonus_on else R.layout.daily_bonus_off,
                            weekParent,
                            false
                        )
                    val points = week.findViewById<TextView>(R.id.txt_points)
                    val day = week.findViewById<TextView>(R.id.txt_day)
                    points.text = bonusAmount(isLargeBonus, i).toInt().toString()
                    day.text = String.format(context.getString(R.string.bonus_day_fmt), i)
                    weekParent.addView(week)
                }
                return dialog
            } else return null
        }
    }
}
