/*
 * Maps each ability constant to the class that Kit instantiates and runs through reflection.
 */
package moo.cowbattle.kit;

public enum Ability{
	LEAP(AbilityLeap.class);
	private Class<?> clazz;
	private Ability(Class<?> clazz){
		this.clazz=clazz;
	}
	public Class<?> getAClass(){
		return clazz;
	}
}
