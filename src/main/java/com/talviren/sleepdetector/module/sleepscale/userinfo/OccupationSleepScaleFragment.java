/*
 * Lets the user pick one occupation from a grid of icons, or type a custom one, and passes the
 * choice on as text. Every icon click first resets all icons to their unselected image through
 * setInvisibleView, then marks the tapped icon and sets mSelect to that occupation's localized
 * string. The "other" icon also opens an edit dialog, created once and kept in editDialog, whose
 * Complete button replaces mSelect and the tv_other label with the typed text. Next broadcasts
 * mSelect as "occ" under OPEN_9 and Back broadcasts OPEN_8, both through the application context.
 */
package com.talviren.sleepdetector.module.sleepscale.userinfo;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.sleepdetector.R;
import com.talviren.sleepdetector.module.sleepscale.UpUserInfoActivity;

public class OccupationSleepScaleFragment extends Fragment implements View.OnClickListener {
	/**
	 * One icon per occupation; each is wired to this fragment's onClick and switches between a
	 * select drawable and a noselect drawable.
	 */
	private ImageView img_worker, img_Teacher, img_civilServant,
			img_FinancialPractitioners, img_servicer, img_advert, img_sale,
			img_doctor, img_actor, img_soldier, img_sporter, img_retiree,
			img_mediaPeople, img_housewives, img_student, img_unemployed,
			img_business,img_it, img_other;
	private TextView tv_other;
	private Dialog editDialog;
	/**
	 * Kept from onCreateView because the edit dialog is inflated later, on the first click of the
	 * "other" icon.
	 */
	private LayoutInflater mInflater;

	/**
	 * Occupation text sent on Next; it holds a display string in the current language or whatever
	 * the user typed, not an id.
	 */
	private String mSelect="";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		View view = inflater.inflate(R.layout.activity_sleepscale_occupation,
				null);
		// Defaults to the retiree label, so pressing Next without tapping any icon still sends a
		// value.
		mSelect=getResources().getString(R.string.sleepscale_occ_retiree);
		initView(view);
		return view;
	}

	private void initView(View view) {
		img_advert = (ImageView) view.findViewById(R.id.iv_occ_advert);
		img_advert.setOnClickListener(this);

		img_actor = (ImageView) view.findViewById(R.id.iv_occ_actor);
		img_actor.setOnClickListener(this);

		img_sporter = (ImageView) view.findViewById(R.id.iv_occ_sporter);
		img_sporter.setOnClickListener(this);

		img_soldier = (ImageView) view.findViewById(R.id.iv_occ_soldier);
		img_soldier.setOnClickListener(this);

		img_unemployed = (ImageView) view.findViewById(R.id.iv_occ_unemployed);
		img_unemployed.setOnClickListener(this);

		img_business = (ImageView) view.findViewById(R.id.iv_occ_business);
		img_business.setOnClickListener(this);

		img_civilServant = (ImageView) view
				.findViewById(R.id.iv_occ_civilServant);
		img_civilServant.setOnClickListener(this);

		img_doctor = (ImageView) view.findViewById(R.id.iv_occ_doctor);
		img_doctor.setOnClickListener(this);

		img_housewives = (ImageView) view.findViewById(R.id.iv_occ_housewives);
		img_housewives.setOnClickListener(this);

		img_it = (ImageView) view.findViewById(R.id.iv_occ_it);
		img_it.setOnClickListener(this);

		img_mediaPeople = (ImageView) view
				.findViewById(R.id.iv_occ_mediaPeople);
		img_mediaPeople.setOnClickListener(this);

		img_other = (ImageView) view.findViewById(R.id.iv_occ_other);
		img_other.setOnClickListener(this);

		img_retiree = (ImageView) view.findViewById(R.id.iv_occ_retiree);
		img_retiree.setOnClickListener(this);

		img_sale = (ImageView) view.findViewById(R.id.iv_occ_sale);
		img_sale.setOnClickListener(this);

		img_servicer = (ImageView) view.findViewById(R.id.iv_occ_servicer);
		img_servicer.setOnClickListener(this);

		img_student = (ImageView) view.findViewById(R.id.iv_occ_student);
		img_student.setOnClickListener(this);

		img_worker = (ImageView) view.findViewById(R.id.iv_occ_worker);
		img_worker.setOnClickListener(this);
		img_Teacher = (ImageView) view.findViewById(R.id.iv_occ_teacher);
		img_Teacher.setOnClickListener(this);
		img_FinancialPractitioners = (ImageView) view
				.findViewById(R.id.iv_occ_FinancialPractitioners);
		img_FinancialPractitioners.setOnClickListener(this);
		// The label under the "other" icon, which the dialog's Complete button overwrites with the
		// typed occupation.
		tv_other = (TextView) view.findViewById(R.id.tv_occ_other);
		view.findViewById(R.id.btn_occ_next).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i=new Intent();
						// The occupation string is sent under the key "occ".
						i.putExtra("occ", mSelect+"");
						i.setAction(UpUserInfoActivity.OPEN_9);
						getActivity().getApplicationContext().sendBroadcast(i);
					}
				});
		view.findViewById(R.id.imgbtn_occ_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent k=new Intent();
						k.setAction(UpUserInfoActivity.OPEN_8);
						getActivity().getApplicationContext().sendBroadcast(k);
					}
				});
	}

	/**
	 * Builds the custom-occupation dialog, stores it in the editDialog field and also returns it;
	 * the caller assigns the same object again.
	 */
	private Dialog editDialog(final TextView tView) {
		editDialog = new Dialog(getActivity(), R.style.no_title);
		RelativeLayout outerView = new RelativeLayout(getActivity());
		// Inflating with attachToRoot true returns outerView itself, so the layout is wrapped in
		// this RelativeLayout and that wrapper becomes the dialog content.
		View myView = mInflater
				.inflate(R.layout.dialog_editother, outerView, true);
		final EditText edit=(EditText)myView.findViewById(R.id.edit_submit_message);
		// The field is pre-filled only when the dialog is built; because the dialog is reused,
		// reopening it shows whatever was last typed.
		edit.setText(getResources().getString(R.string.sleepscale_occ_othertext));
		myView.findViewById(R.id.btn_editdialog_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel closes the dialog without touching mSelect, which keeps the
						// generic "other" label set by the icon click.
						if (editDialog.isShowing()) {
							editDialog.dismiss();
						}
					}
				});
		myView.findViewById(R.id.btn_editdialog_complete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						editDialog.dismiss();
						// The typed text becomes the occupation exactly as entered; an empty field
						// gives an empty string, which Next then sends unchanged.
						mSelect=edit.getText().toString();
						tView.setText(edit.getText().toString());
					}
				});
		// Touching outside does not close the dialog, so it ends only through Cancel or Complete.
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.setContentView(myView);
		return editDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_occ_advert:
			// Every case follows the same order: clear all icons first, then set the tapped one,
			// so exactly one icon looks selected.
			setInvisibleView();
			img_advert.setImageResource(R.drawable.icon_occ_advert_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_adverttext);
			break;
		case R.id.iv_occ_actor:
			setInvisibleView();
			img_actor.setImageResource(R.drawable.icon_occ_actor_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_actortext);
			break;
		case R.id.iv_occ_sporter:
			setInvisibleView();
			img_sporter.setImageResource(R.drawable.icon_occ_sporter_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_sportertext);
			break;
		case R.id.iv_occ_soldier:
			setInvisibleView();
			img_soldier.setImageResource(R.drawable.icon_occ_soldiers_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_soldierstext);
			break;
		case R.id.iv_occ_unemployed:
			setInvisibleView();
			img_unemployed
					.setImageResource(R.drawable.icon_occ_unemployed_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_unemployedtext);
			break;
		case R.id.iv_occ_business:
			setInvisibleView();
			img_business.setImageResource(R.drawable.icon_occ_business_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_businesstext);
			break;
		case R.id.iv_occ_civilServant:
			setInvisibleView();
			img_civilServant
					.setImageResource(R.drawable.icon_occ_civilservant_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_civilServanttext);
			break;
		case R.id.iv_occ_doctor:
			setInvisibleView();
			img_doctor.setImageResource(R.drawable.icon_occ_doctor_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_doctortext);
			break;
		case R.id.iv_occ_housewives:
			setInvisibleView();
			img_housewives
					.setImageResource(R.drawable.icon_occ_housewives_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_housewivestext);
			break;
		case R.id.iv_occ_it:
			setInvisibleView();
			img_it
					.setImageResource(R.drawable.icon_occ_it_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_ittext);
			break;
		case R.id.iv_occ_mediaPeople:
			setInvisibleView();
			img_mediaPeople.setImageResource(R.drawable.icon_occ_media_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_mediaPeopletext);
			break;
		case R.id.iv_occ_other:
			setInvisibleView();
			img_other.setImageResource(R.drawable.icon_occ_other_select);
			// Set before the dialog opens, so cancelling still leaves the generic "other" value
			// rather than an earlier occupation.
			mSelect=getResources().getString(R.string.sleepscale_occ_othertext);
			// The first tap builds and shows the dialog; later taps reuse it and show it only if
			// it is not already open.
			if (editDialog == null) {
				editDialog = editDialog(tv_other);
				editDialog.show();
			} else if (editDialog != null && !editDialog.isShowing()) {
				editDialog.show();
			}
			break;
		case R.id.iv_occ_retiree:
			setInvisibleView();
			img_retiree.setImageResource(R.drawable.icon_occ_retireeselect);
			mSelect=getResources().getString(R.string.sleepscale_occ_retiree);
			break;
		case R.id.iv_occ_sale:
			setInvisibleView();
			img_sale.setImageResource(R.drawable.icon_occ_sale_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_saletext);
			break;
		case R.id.iv_occ_servicer:
			setInvisibleView();
			img_servicer.setImageResource(R.drawable.icon_occ_servicer_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_servicertext);
			break;
		case R.id.iv_occ_student:
			setInvisibleView();
			img_student.setImageResource(R.drawable.icon_occ_student_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_studenttext);
			break;
		case R.id.iv_occ_worker:
			setInvisibleView();
			img_worker.setImageResource(R.drawable.icon_occ_worker_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_workertext);
			break;
		case R.id.iv_occ_teacher:
			setInvisibleView();
			img_Teacher.setImageResource(R.drawable.icon_occ_teacher_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_teachertext);
			break;
		case R.id.iv_occ_FinancialPractitioners:
			setInvisibleView();
			img_FinancialPractitioners
					.setImageResource(R.drawable.icon_occ_financialpractitioners_select);
			mSelect=getResources().getString(R.string.sleepscale_occ_FinancialPractitionerstext);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts every occupation icon back to its noselect drawable. Any icon added to the grid needs a
	 * line here, or it stays highlighted after another icon is picked.
	 */
	private void setInvisibleView() {
		img_actor.setImageResource(R.drawable.icon_occ_actor_noselect);
		img_advert.setImageResource(R.drawable.icon_occ_advert_noselect);
		img_business.setImageResource(R.drawable.icon_occ_business_noselect);
		img_civilServant
				.setImageResource(R.drawable.icon_occ_civilservant_noselect);
		img_doctor.setImageResource(R.drawable.icon_occ_doctor_noselect);
		img_housewives
				.setImageResource(R.drawable.icon_occ_housewives_noselect);
		img_it
		.setImageResource(R.drawable.icon_occ_it_noselect);
		img_mediaPeople.setImageResource(R.drawable.icon_occ_media_noselect);
		img_other.setImageResource(R.drawable.icon_occ_other_noselct);
		img_retiree.setImageResource(R.drawable.icon_occ_retireenoselect);
		img_sale.setImageResource(R.drawable.icon_occ_sale_noselect);
		img_servicer.setImageResource(R.drawable.icon_occ_servicer_noselect);
		img_soldier.setImageResource(R.drawable.icon_occ_soldiers_noselect);
		img_sporter.setImageResource(R.drawable.icon_occ_sporter_noselect);
		img_student.setImageResource(R.drawable.icon_occ_student_noselect);
		img_Teacher.setImageResource(R.drawable.icon_occ_teacher_noselect);
		img_unemployed
				.setImageResource(R.drawable.icon_occ_unemployed_noselect);
		img_worker.setImageResource(R.drawable.icon_occ_worker_noselect);
		img_FinancialPractitioners
				.setImageResource(R.drawable.icon_occ_financialpractitioners_noselect);
	}

}
