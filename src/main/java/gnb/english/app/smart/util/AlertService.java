/*
 * Shows dialogs built on CustomDialog with one or two buttons and sends button presses either to
 * overridable hooks or to closing every activity. singleAlert and doubleAlert forward the left
 * button to setPositiveBtn and the right to setNegativeBtn. Both hooks are empty here, so a caller
 * gets behavior by overriding them in a subclass. failedAlert instead ends every activity through
 * ManagerActivity once the user confirms.
 */
package gnb.english.app.smart.util;

import android.app.Activity;

import gnb.english.app.smart.R;

public class AlertService {

    // Singleton
    public static AlertService alert;
    public static AlertService getInstance(){
        if(alert == null){
            alert = new AlertService();
        }
        return alert;
    }


    // 버튼 1개 일때 ( 확인 )
    public void singleAlert(final Activity activity, String text, String button){
        CustomDialog mAlert = new CustomDialog(activity,R.style.DialogTheme){
            @Override
            public void isLeftButtonClick() {
                super.isLeftButtonClick();
                // AlertService.this is the instance this method was called on, so an override of
                // setPositiveBtn in a subclass instance runs here.
                AlertService.this.setPositiveBtn();
            }
        };
        // Marked non-cancelable, so the button callbacks are the intended way out of the dialog.
        mAlert.setCancelable(false);
        mAlert.setThemeColor("#0C6676","#138898");
        mAlert.setButtonCount(1);
        mAlert.setButtonText(button);
        mAlert.setTitleText("GnB English");
        mAlert.setContentText(text);
        mAlert.showHUD();
    }

    // 버튼 2개 일때
    public void doubleAlert(final Activity activity, String text, String button1, String button2){
        CustomDialog mAlert = new CustomDialog(activity, R.style.DialogTheme){
            @Override
            public void isLeftButtonClick() {
                super.isLeftButtonClick();
                AlertService.this.setPositiveBtn();
            }

            @Override
            public void isRightButtonClick() {
                super.isRightButtonClick();
                AlertService.this.setNegativeBtn();
            }
        };
        mAlert.setCancelable(false);
        mAlert.setThemeColor("#0C6676","#138898");
        mAlert.setButtonCount(2);
        mAlert.setButtonText(button1,button2);
        mAlert.setTitleText("GnB English");
        mAlert.setContentText(text);
        mAlert.showHUD();
    }

    // 버튼 1개 일때 ( 확인 ) + 액티비티 파이널시키기
    public void failedAlert(final Activity activity, String text){
        // A dialog is shown only for an activity that is not finishing; otherwise every activity
        // is closed at once without asking.
        if(!activity.isFinishing()) {
            CustomDialog mAlert = new CustomDialog(activity, R.style.DialogTheme) {
                @Override
                public void isLeftButtonClick() {
                    super.isLeftButtonClick();
                    // Confirming the error closes every activity tracked by ManagerActivity rather
                    // than just this one.
                    ManagerActivity.getInstance().finishAllActivity();
                }
            };
            mAlert.setCancelable(false);
            mAlert.setThemeColor("#0C6676", "#138898");
            mAlert.setButtonCount(1);
            mAlert.setButtonText("확인");
            mAlert.setTitleText("GnB English");
            mAlert.setContentText(text);
            mAlert.showHUD();
        } else {
            ManagerActivity.getInstance().finishAllActivity();
        }
    }

    // ** 양쪽 버튼 반응시 Override Input Doing
    public void setPositiveBtn(){

    }

    /**
     * Empty hook for the right button of doubleAlert. setPositiveBtn above is the matching empty
     * hook for the left button of both dialog methods.
     */
    public void setNegativeBtn(){

    }

}
