/*
 * Supplies the list of AttachmentType values to Dagger consumers by asking the module's
 * provideSupportedAttachmentTypes on every get call.
 */
package com.norvavo.android.inject;

import com.norvavo.android.report.AttachmentType;

import dagger.internal.Factory;

import java.util.ArrayList;

public final class DaggerModule$$ProvideSupportedAttachmentTypesFactory implements Factory<ArrayList<AttachmentType>> {
  private final DaggerModule module;

  public DaggerModule$$ProvideSupportedAttachmentTypesFactory(DaggerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public ArrayList<AttachmentType> get() {
    // No copy is made here; the ArrayList reference from the module is returned directly.
    ArrayList<AttachmentType> provided = module.provideSupportedAttachmentTypes();
    // A null from the module becomes a NullPointerException rather than reaching the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ArrayList<AttachmentType>> create(DaggerModule module) {
    return new DaggerModule$$ProvideSupportedAttachmentTypesFactory(module);
  }
}
