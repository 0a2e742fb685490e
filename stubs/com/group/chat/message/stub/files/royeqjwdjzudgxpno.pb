Placeholder for the emoji prediction model: no model ships here. The stand-in host serves this file in parts.
