/*
 * Binds the frequency settings dialog layout, whose root is a LinearLayout holding a single
 * Spinner. Both inflate overloads end in bind. bind either returns a binding with the spinner set
 * or throws naming spinner_frequency.
 */
package com.fenritor.bluetooth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenritor.bluetooth.R;

public final class DialogFrequencySettingsBinding implements ViewBinding {
   @NonNull
   private final LinearLayout rootView;

   @NonNull
   public final Spinner spinnerFrequency;

   private DialogFrequencySettingsBinding(@NonNull LinearLayout rootView,
       @NonNull Spinner spinnerFrequency) {
      this.rootView = rootView;
      this.spinnerFrequency = spinnerFrequency;
   }

   @Override
   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static DialogFrequencySettingsBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogFrequencySettingsBinding inflate(@NonNull LayoutInflater inflater,
       @Nullable ViewGroup parent, boolean attachToParent) {
      View root = inflater.inflate(R.layout.dialog_frequency_settings, parent, false);
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DialogFrequencySettingsBinding bind(@NonNull View rootView) {
      int id;
      missingId: {
        id = R.id.spinner_frequency;
        Spinner spinnerFrequency = ViewBindings.findChildViewById(rootView, id);
        if (spinnerFrequency == null) {
          break missingId;
        }

        // The root is cast to LinearLayout, so a root of any other class throws ClassCastException
        // even when the spinner exists.
        return new DialogFrequencySettingsBinding((LinearLayout) rootView, spinnerFrequency);
      }
      // Reached only when spinner_frequency is absent, so id always holds that id here.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
