/*
 * Stand-in for the shared talent module's common form service, the base of FormBasicService.
 */
package kd.tdc.tdcs.bussiness.application.formservice;

public class FormCommonService {
}
