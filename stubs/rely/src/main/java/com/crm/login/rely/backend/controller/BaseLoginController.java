// Stands in for the shared library: the base of the controllers that serve signed-in callers.
package com.crm.login.rely.backend.controller;

public class BaseLoginController {
}
