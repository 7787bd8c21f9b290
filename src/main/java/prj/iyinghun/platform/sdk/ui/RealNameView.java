/*
 * Collects a name and an ID number, rejects empty input with a toast and sends both to
 * SdkAppStatus.realNameRegister, closing on REAL_NAME_SUCCESS and showing the returned msg
 * otherwise. The constructor sets up the back-key handler and builds the same form in code inside
 * this LinearLayout. show() instead opens a translucent dialog with the inflated iyh_fx_real_name
 * layout and rebinds nameEdit and idEdit to that layout's fields. Every way out goes through
 * dismiss(), which acts on the dialog created by the latest show().
 */
package prj.iyinghun.platform.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import prj.iyinghun.platform.sdk.common.Constants;
import prj.iyinghun.platform.sdk.common.UIManager;
import prj.iyinghun.platform.sdk.iapi.ICallback;
import prj.iyinghun.platform.sdk.manager.SdkAppStatus;

public final class RealNameView extends LinearLayout {

	/**
	 * Used for toasts, resource lookup and dp conversion, and as the dialog's context in show().
	 */
	Context context;
	private LinearLayout contentLayout;
	/**
	 * Created anew by every show(); dismiss() acts only on the latest one and does nothing before
	 * the first show().
	 */
	private android.app.AlertDialog dialog;
	private DialogInterface.OnKeyListener keyListener;
	/**
	 * Point first at the code-built fields and, after show(), at the inflated ones; click handlers
	 * read these fields at click time, so they always see whichever set was bound last.
	 */
	EditText idEdit;
	EditText nameEdit;

	public RealNameView(Context context) {
		super(context);
		contentLayout = this;

		// Only the first back-key event closes the form and is consumed; repeats from a held key
		// return false and fall through to default handling.
		this.keyListener = new DialogInterface.OnKeyListener() {
			public final boolean onKey(DialogInterface dialogInterface,
					int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& keyEvent.getRepeatCount() == 0) {
					RealNameView.this.dismiss();
					return true;
				}
				return false;
			}
		};
		
		this.context = context;
		
		// One object shared by the title, name and ID rows, so changing it or its 10dp bottom
		// margin changes all three rows at once.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 400), dpToPx(context, 50));

		// Fields are 340dp wide inside 400dp rows, and the centred row gravity leaves 30dp on each
		// side.
		LinearLayout.LayoutParams mViewLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 340), dpToPx(context, 50));

		mLayoutParams.bottomMargin = dpToPx(context, 10);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(mLayoutParams);
		TextView titleText = new TextView(context);
		titleText.setTextColor(Color.parseColor("#3E3E3E"));
		titleText.setText("实名认证");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
		titleLayout.addView(titleText);

		LinearLayout nameLayout = new LinearLayout(context);
		nameLayout.setLayoutParams(mLayoutParams);
		nameEdit = new EditText(context);
		nameEdit.setHint("请输入姓名");
		nameEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
		nameEdit.setLayoutParams(mViewLayoutParams);
		nameLayout.setGravity(Gravity.CENTER);
		nameLayout.addView(nameEdit);

		LinearLayout idLayout = new LinearLayout(context);
		idLayout.setLayoutParams(mLayoutParams);
		idEdit = new EditText(context);
		idEdit.setHint("请输入身份证号码");
		idEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
		idEdit.setLayoutParams(mViewLayoutParams);
		idLayout.setGravity(Gravity.CENTER);
		idLayout.addView(idEdit);

		LinearLayout.LayoutParams mBtnLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 340), dpToPx(context, 50));
		mBtnLayoutParams.bottomMargin = dpToPx(context, 10);

		// Each button takes weight 1 of the sum of 2 set below, so they split the 340dp row
		// equally; the 10dp right and left margins leave a 20dp gap between them.
		LinearLayout.LayoutParams mBtnLayoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mBtnLayoutParams2.rightMargin = dpToPx(context, 10);
		LinearLayout.LayoutParams mBtnLayoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mBtnLayoutParams3.leftMargin = dpToPx(context, 10);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setWeightSum(2f);
		Button btn_ok = new Button(context);
		Button btn_No = new Button(context);
		btn_ok.setText("立即认证");
		btn_No.setText("下次再说");
		btn_ok.setLayoutParams(mBtnLayoutParams2);
		btn_No.setLayoutParams(mBtnLayoutParams3);
		btnLayout.setLayoutParams(mBtnLayoutParams);
		btnLayout.addView(btn_ok);
		btnLayout.addView(btn_No);

		// Four 50dp rows, each with a 10dp bottom margin, need 240dp of the 300dp height; centre
		// gravity splits the remaining 60dp above and below.
		LinearLayout.LayoutParams mContentParams = new LinearLayout.LayoutParams(
				dpToPx(context, 400), dpToPx(context, 300));

		contentLayout.setLayoutParams(mContentParams);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(titleLayout);
		contentLayout.addView(nameLayout);
		contentLayout.addView(idLayout);
		contentLayout.addView(btnLayout);
		contentLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String id = idEdit.getText().toString();

				// TextUtils.isEmpty checks only for zero length, so whitespace-only input passes
				// and is sent as typed.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
					Toast.makeText(RealNameView.this.context, "姓名 和 身份证 不能为 空", Toast.LENGTH_SHORT).show();
					return;
				}
				SdkAppStatus.getInstance().realNameRegister(name, id, new ICallback() {
					@Override
					public void onFinished(int stateCode, JSONObject data) {
						if (stateCode == Constants.User.REAL_NAME_SUCCESS) {
							Toast.makeText(RealNameView.this.context, "认证成功", Toast.LENGTH_SHORT).show();
							RealNameView.this.dismiss();
						} else {
							// Reads msg from data, so a failure report must carry a non-null
							// JSONObject; with no msg the toast is empty. The form stays open so
							// the user can correct the input and retry.
							String msg = data.optString("msg", "");
							Toast.makeText(RealNameView.this.context, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		btn_No.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining only closes the form; no callback reports the choice to anyone.
				RealNameView.this.dismiss();
			}
		});
	}
	
	// Code-built variant of the real-name form; show() inflates the layout resource instead
	private void buildLayout(){
		// Running this after the constructor would append a second set of rows to this view, since
		// contentLayout is this, and rebind nameEdit and idEdit to the new fields.
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 400), dpToPx(context, 50));

		LinearLayout.LayoutParams mViewLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 340), dpToPx(context, 50));

		mLayoutParams.bottomMargin = dpToPx(context, 10);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setLayoutParams(mLayoutParams);
		TextView titleText = new TextView(context);
		titleText.setTextColor(Color.parseColor("#3E3E3E"));
		titleText.setText("实名认证");
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleLayout.setGravity(Gravity.CENTER);
		titleLayout.setBackgroundColor(Color.parseColor("#F1F1F1"));
		titleLayout.addView(titleText);

		LinearLayout nameLayout = new LinearLayout(context);
		nameLayout.setLayoutParams(mLayoutParams);
		nameEdit = new EditText(context);
		nameEdit.setHint("请输入姓名");
		nameEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
		nameEdit.setLayoutParams(mViewLayoutParams);
		nameLayout.setGravity(Gravity.CENTER);
		nameLayout.addView(nameEdit);

		LinearLayout idLayout = new LinearLayout(context);
		idLayout.setLayoutParams(mLayoutParams);
		idEdit = new EditText(context);
		idEdit.setHint("请输入身份证号码");
		idEdit.setBackgroundColor(Color.parseColor("#FFFFFF"));
		idEdit.setLayoutParams(mViewLayoutParams);
		idLayout.setGravity(Gravity.CENTER);
		idLayout.addView(idEdit);

		LinearLayout.LayoutParams mBtnLayoutParams = new LinearLayout.LayoutParams(
				dpToPx(context, 340), dpToPx(context, 50));
		mBtnLayoutParams.bottomMargin = dpToPx(context, 10);

		LinearLayout.LayoutParams mBtnLayoutParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mBtnLayoutParams2.rightMargin = dpToPx(context, 10);
		LinearLayout.LayoutParams mBtnLayoutParams3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		mBtnLayoutParams3.leftMargin = dpToPx(context, 10);

		LinearLayout btnLayout = new LinearLayout(context);
		btnLayout.setWeightSum(2f);
		Button btn_ok = new Button(context);
		Button btn_No = new Button(context);
		btn_ok.setText("立即认证");
		btn_No.setText("下次再说");
		btn_ok.setLayoutParams(mBtnLayoutParams2);
		btn_No.setLayoutParams(mBtnLayoutParams3);
		btnLayout.setLayoutParams(mBtnLayoutParams);
		btnLayout.addView(btn_ok);
		btnLayout.addView(btn_No);

		LinearLayout.LayoutParams mContentParams = new LinearLayout.LayoutParams(
				dpToPx(context, 400), dpToPx(context, 300));

		contentLayout.setLayoutParams(mContentParams);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(titleLayout);
		contentLayout.addView(nameLayout);
		contentLayout.addView(idLayout);
		contentLayout.addView(btnLayout);
		contentLayout.setBackgroundColor(Color.parseColor("#FCFCFC"));

		// Listeners go only on the buttons created here; the constructor's buttons keep their own
		// listeners.
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = nameEdit.getText().toString();
				String id = idEdit.getText().toString();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
					Toast.makeText(RealNameView.this.context, "姓名 和 身份证 不能为 空", Toast.LENGTH_SHORT).show();
					return;
				}
				SdkAppStatus.getInstance().realNameRegister(name, id, new ICallback() {
					@Override
					public void onFinished(int stateCode, JSONObject data) {
						if (stateCode == Constants.User.REAL_NAME_SUCCESS) {
							Toast.makeText(RealNameView.this.context, "认证成功", Toast.LENGTH_SHORT).show();
							RealNameView.this.dismiss();
						} else {
							String msg = data.optString("msg", "");
							Toast.makeText(RealNameView.this.context, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		btn_No.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RealNameView.this.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	public final void show() {
		// Touches outside do not cancel the dialog, so only the back-key listener, the two buttons
		// or dismiss() close it. The two-argument Builder takes a theme and needs a newer API
		// level, which the NewApi suppression covers.
		this.dialog = new android.app.AlertDialog.Builder(this.context, android.R.style.Theme_Translucent).create();
		this.dialog.setOnKeyListener(this.keyListener);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.show();

		// Size and content are set after show(), once the dialog's window exists. setContentView
		// replaces the AlertDialog's default layout with the inflated one, 350dp wide and as tall
		// as its content.
		this.dialog.getWindow().setLayout(dpToPx(this.context, 350), LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this.context).inflate(UIManager.getLayout(this.context, "iyh_fx_real_name"), null);
		this.dialog.setContentView(view);
		// AlertDialog sets this flag when its own content has no text field, which keeps the soft
		// keyboard away; clearing it lets the inflated EditTexts open the keyboard.
		this.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Ids are looked up by name through UIManager, so the layout must contain views with
		// exactly these names; findViewById returns null for a missing one, and the click handler
		// then throws.
		this.nameEdit = view.findViewById(UIManager.getID(this.context, "iyh_real_etx_name"));
		this.idEdit = view.findViewById(UIManager.getID(this.context, "iyh_real_etx_idc"));
		
		Button ok = view.findViewById(UIManager.getID(this.context, "iyh_real_btn_ok"));
		Button close = view.findViewById(UIManager.getID(this.context, "iyh_real_btn_close"));
		
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name =  nameEdit.getText().toString();
				String id = idEdit.getText().toString();

				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
					Toast.makeText(context, "姓名 和 身份证 不能为 空", Toast.LENGTH_SHORT).show();
					return;
				}
				SdkAppStatus.getInstance().realNameRegister(name, id, new ICallback() {
					@Override
					public void onFinished(int stateCode, JSONObject data) {
						if (stateCode == Constants.User.REAL_NAME_SUCCESS) {
							Toast.makeText(context, "认证成功", Toast.LENGTH_SHORT).show();
							dismiss();
						} else {
							String msg = data.optString("msg", "");
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		
		// Like the code-built decline button, closing reports nothing to any caller.
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public final void dismiss() {
		// Covers both an unshown form (null dialog) and a repeated call after the dialog has
		// already closed.
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	private static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: density 1.5 and 3dp give 4.5 +
		// 0.5 = 5.0, so 5, while density 2.625 and 10dp give 26.25 + 0.5 = 26.75, so 26.
		return (int) (0.5F + density * dp);
	}
}
