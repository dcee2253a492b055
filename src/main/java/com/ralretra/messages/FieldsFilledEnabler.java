package com.ralretra.messages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
    * This class allows you to track multiple input fields (EditText views), and enables a view whenever they all have 
    * text entered. When one or more of the input fields are empty, the view is disabled.
    * If you maintain the enabled/disabled state of the view elsewhere in
    * your code, keep in mind that this class will reset the enabled state
    * of the view whenever the input state in the tracked EditText views
    * changes.
    */
   public final class FieldsFilledEnabler
   {
      /**
       * Copy-on-write set so iteration in updateEnabledState works on a snapshot while fields are
       * added or removed; a field is stored only once.
       */
      private final Set<EditText> editTexts = new CopyOnWriteArraySet<EditText>();
      /**
       * One watcher is shared by every field, so unwatch removes the same listener that watch
       * added.
       */
      private final TextWatcher watcher = new EnablerTextWatcher();
      private View view;

      /**
         * Constructor. Allows you to set the view that will get enabled when all of the input fields have text
       * entered.
       * 
       * @param toEnable
       * The view that will get enabled when all of the input fields are filled.
       */
      public FieldsFilledEnabler(View toEnable)
      {
         this.view = toEnable;
      }

      /**
       * Start watching an EditText view.
       * 
       * @param editText
       *           The EditText view you wish to watch.
       */
      public final void watch(EditText editText)
      {
         editText.addTextChangedListener(watcher);
         editTexts.add(editText);
         // The state is refreshed at once, so adding an empty field disables the view immediately.
         updateEnabledState();
      }

      /**
         * Stop watching an EditText view.
       * 
       * @param editText
       *           The EditText view you wish to stop watching.
       */
      public final void unwatch(EditText editText)
      {
         // Fields that were never watched are ignored and the view's state is left as it is.
         if (editTexts.contains(editText))
         {
            editText.removeTextChangedListener(watcher);
            editTexts.remove(editText);
            updateEnabledState();
         }
      }

      /**
         * Updates the enabled/disabled state of the view.
       */
      final void updateEnabledState()
      {
         // With no fields watched the loop does nothing and the view ends up enabled.
         boolean shouldBeEnabled = true;
         for (EditText editText : editTexts)
         {
            // Text made only of whitespace counts as empty.
            if (editText.getText().toString().trim().equals(""))
            {
               shouldBeEnabled = false;
               break;
            }
         }

         if (shouldBeEnabled)
         {
            view.setEnabled(true);
         }
         else
         {
            view.setEnabled(false);
         }
      }

   /**
    * This TextWatcher will call updateEnabledState whenever the text in one of the tracked EditText views changes.
    */
   private final class EnablerTextWatcher implements TextWatcher
   {
      @Override
      public final void afterTextChanged(Editable s)
      {
      }

      @Override
      public final void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      /**
       * Only this callback updates, on every edit; the other two are left empty.
       */
      @Override
      public final void onTextChanged(CharSequence s, int start, int before, int count)
      {
         updateEnabledState();
      }
   }
}
