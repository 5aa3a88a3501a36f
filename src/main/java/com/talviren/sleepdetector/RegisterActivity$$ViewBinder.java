/*
 * Connects RegisterActivity's view fields and click handlers to its inflated layout. bind looks up
 * each required view by id in source through the Finder, casts it to the field's type and assigns
 * it to the target. Where a view also has a handler, it attaches a listener object that holds this
 * binder and the target. unbind clears only the view fields; listeners stay on the views.
 */
package com.talviren.sleepdetector;

import android.view.View;

import butterknife.ButterKnife;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity>
		implements
			ButterKnife.ViewBinder<T> {

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		target.nickNameEditText = finder.castView(
				finder.findRequiredView(source, R.id.nickname_number_edittext,
						"field 'nickNameEditText'"),
				R.id.nickname_number_edittext, "field 'nickNameEditText'");
		target.numberCodeEditText = finder.castView(
				finder.findRequiredView(source, R.id.number_code_et,
						"field 'numberCodeEditText'"), R.id.number_code_et,
				"field 'numberCodeEditText'");
		// One lookup serves both the field assignment and the click listener, so the same view
		// object gets both.
		View view = finder.findRequiredView(source, R.id.get_number_code,
				"field 'getNumberCode' and method 'getNumberCode'");
		target.getNumberCode = finder.castView(view, R.id.get_number_code,
				"field 'getNumberCode'");
		view.setOnClickListener(new GetNumberCodeClickListener(this, target));
		target.passwordEditText = finder.castView(finder.findRequiredView(
				source, R.id.password_edittext, "field 'passwordEditText'"),
				R.id.password_edittext, "field 'passwordEditText'");
		target.et_country = finder.castView(finder.findRequiredView(source,
				R.id.et_country, "field 'et_country'"), R.id.et_country,
				"field 'et_country'");
		// Declared as a plain View, so no cast is needed.
		target.layoutOne = finder.findRequiredView(source, R.id.layout_one,
				"field 'layoutOne'");
		view = finder.findRequiredView(source, R.id.button_rigster,
				"field 'button_rigster' and method 'infoNextButton'");
		target.button_rigster = finder.castView(view, R.id.button_rigster,
				"field 'button_rigster'");
		view.setOnClickListener(new InfoNextClickListener(this, target));
		target.phoneEditText = finder.castView(finder.findRequiredView(source,
				R.id.phone_number_edittext, "field 'phoneEditText'"),
				R.id.phone_number_edittext, "field 'phoneEditText'");
		target.passwordRepeatEditText = finder.castView(finder
				.findRequiredView(source, R.id.password_rigster_repeat,
						"field 'passwordRepeatEditText'"),
				R.id.password_rigster_repeat, "field 'passwordRepeatEditText'");
		target.line = finder.castView(
				finder.findRequiredView(source, R.id.al_file1, "field 'line'"),
				R.id.al_file1, "field 'line'");
		view = finder.findRequiredView(source, R.id.backButton,
				"field 'backButton' and method 'backButton'");
		target.backButton = finder.castView(view, R.id.backButton,
				"field 'backButton'");
		view.setOnClickListener(new BackClickListener(this, target));
		// These views are bound only for a click method and get no field, so unbind has nothing to
		// clear for them.
		view = finder.findRequiredView(source, R.id.use_email,
				"method 'useEmail'");
		view.setOnClickListener(new UseEmailClickListener(this, target));
		view = finder.findRequiredView(source, R.id.password_next,
				"method 'passwordNextButton'");
		view.setOnClickListener(new PasswordNextClickListener(this, target));
		view = finder.findRequiredView(source, R.id.text_login,
				"method 'loginButton'");
		view.setOnClickListener(new LoginClickListener(this, target));
	}

	@Override
	public void unbind(T target) {
		target.nickNameEditText = null;
		target.numberCodeEditText = null;
		target.getNumberCode = null;
		target.passwordEditText = null;
		target.et_country = null;
		target.layoutOne = null;
		target.button_rigster = null;
		target.phoneEditText = null;
		target.passwordRepeatEditText = null;
		target.line = null;
		target.backButton = null;
	}
}
