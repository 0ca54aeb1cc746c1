/*
 * Asks the user whether to save an ad image to the device, then requests storage permission and
 * downloads it. newInstance returns a launcher that admits only valid http URLs and packs the URL
 * into the fragment arguments, with a factory that builds the fragment. Once started, the fragment
 * shows a yes/no dialog, and every way out of that dialog finishes the fragment. The permission
 * request and download run in static methods that hold only the Context, and they report progress
 * and outcome through toasts.
 */
package com.nornera.android.ads.private_;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.nornera.android.ads.R;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.Validator;

import java.util.HashMap;

public class ImageDownloadFragment extends AdBaseFragment
{

  private static final String TAG = LogTags.getTag(ImageDownloadFragment.class);

  /**
   * The URL is captured by both the validity check and the argument bundle, so the fragment later
   * reads exactly the URL that passed canLaunch.
   */
  public static AdLauncher newInstance(final String url)
  {
    return new AdLauncher()
    {
      @Override
      public boolean canLaunch(Context context)
      {
        return Validator.isValidHttpUrl(url);
      }

      @Override
      public AdLaunchParams createLaunchParams()
      {
        Bundle args = new Bundle();
        args.putSerializable("url", url);
        return new AdLaunchParams(createFactory(), R.style.Theme_NorneRa_NoActionBar, args);
      }
    };
  }

  private static FragmentFactory createFactory()
  {
    return new FragmentFactory()
    {
      @Override
      public Fragment create(Activity activity, Bundle args)
      {
        return createFragment(activity, args);
      }

      public ImageDownloadFragment createFragment(Activity activity, Bundle args)
      {
        ImageDownloadFragment fragment = new ImageDownloadFragment();
        fragment.setArguments(args);
        return fragment;
      }
    };
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // The dialog appears only when PictureSaver reports storage permission. Otherwise onStart
    // returns early and the fragment stays open with nothing shown.
    if (!PictureSaver.hasStoragePermission(getActivity()))
    {
      return;
    }

    showDownloadDialog(getArguments().getString("url"));
  }

  /**
   * The context is captured once so the permission callback and the toasts can still use it after
   * the fragment has finished.
   */
  private void showDownloadDialog(final String url)
  {
    final Context context = getActivity();
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(R.string.ilm_store_image_dialog_title)
           .setMessage(R.string.ilm_store_image_dialog_message)
           .setOnCancelListener(new DialogInterface.OnCancelListener()
           {
             @Override
             public void onCancel(DialogInterface dialog)
             {
               finish();
             }
           })
           .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
           {
             @Override
             public void onClick(DialogInterface dialog, int which)
             {
               finish();
             }
           })
           .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
           {
             @Override
             public void onClick(DialogInterface dialog, int id)
             {
               checkPermissionAndDownload(context, url);
               // Cancelling the dialog also fires the OnCancelListener above, so the fragment
               // finishes right after the permission request starts. The download continues
               // independently through the captured context.
               dialog.cancel();
             }
           })
           .setCancelable(true);
    builder.show();
  }

  /**
   * Static so that the callbacks keep no reference to the fragment. If the service locator has no
   * permission manager, neither the request nor the download happens, and the user sees no
   * message.
   */
  private static void checkPermissionAndDownload(final Context context, @NonNull final String url)
  {
    String[] permissions = new String[]{permission.WRITE_EXTERNAL_STORAGE};
    PermissionChecker permissionChecker = AdsServiceLocator.getPermissionManager();
    if (permissionChecker != null)
    {
      permissionChecker.requestPermissions(context, permissions, true, new PermissionsListener()
      {
        @Override
        public void onPermissionRequestCompleted(HashMap<String, PermissionResult> permissions)
        {
          // The result map is keyed by permission name. A missing entry is treated the same as a
          // refusal.
          PermissionResult permissionResult = permissions.get(permission.WRITE_EXTERNAL_STORAGE);
          if (permissionResult != null && permissionResult.isAuthorized())
          {
            downloadImage(context, url);
          }
          else
          {
            Toast.makeText(context, R.string.ilm_store_image_toast_not_granted_permission, Toast.LENGTH_LONG)
                .show();
          }
        }
      });
    }
  }

  /**
   * The short toast is shown before the save starts, and exactly one of the two callbacks below
   * then shows the final long toast.
   */
  private static void downloadImage(final Context context, @NonNull final String url)
  {
    Toast.makeText(context, R.string.ilm_store_image_toast_downloading, Toast.LENGTH_SHORT)
        .show();
    PictureSaver.savePictureFromUrl(context, url, new PictureSaver.PictureSaveCallback()
    {
      @Override
      public void onSaved(String path)
      {
        Toast.makeText(context, R.string.ilm_store_image_toast_successful, Toast.LENGTH_LONG)
            .show();
      }

      @Override
      public void onError(CommunicationException e)
      {
        Toast.makeText(context, R.string.ilm_store_image_toast_failure, Toast.LENGTH_LONG)
            .show();
      }
    });
  }

}
