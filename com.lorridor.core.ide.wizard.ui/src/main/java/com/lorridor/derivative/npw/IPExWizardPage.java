package com.lorridor.derivative.npw;

/**
 * Marks a page of a project wizard built from wizard XML.
 */
public interface IPExWizardPage {
}
