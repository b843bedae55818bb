package edu.solnorex.talon.helpers;

import com.google.inject.binder.AnnotatedBindingBuilder;
import com.google.inject.binder.AnnotatedConstantBindingBuilder;

/**
 * Lets DataModule and UIModule bind through the module that is configuring.
 */
public interface IBindingHelper {
    <T> AnnotatedBindingBuilder<T> addBind(Class<T> value);
    AnnotatedConstantBindingBuilder addBindConstant();
    <T> void addRequestStaticInjection(Class<T> value);
}
